/*
 * Logs through Android logcat, with optional appending to a daily text file on external storage.
 * Most entry points read the calling class, method and line from the current thread's stack. They
 * build a line such as "[Foo][run][42]message" and hand it to appendLogFile. appendLogFile always
 * writes to logcat at debug level, and after setWriteLog(true) it also appends a timestamped copy
 * to the file. setIsDebug(false) makes every gated entry point return early, while appendLogFile,
 * printException and format keep working. A per-thread reusable Formatter serves the printf-style
 * overloads, and exceptions raised while building a line are caught and reported through e and a
 * plain d retry rather than passed to the caller.
 */
package tw.com.solnotec.foundation;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

public final class L {

	/**
	 * When false, every method that tests it returns before logging; appendLogFile, printException
	 * and format do not test it, so direct calls to them still log. It starts as true.
	 */
	private static boolean IS_DEBUG = true;

    /**
     * Read only by appendLogFile; when true, each line is also appended to the day's file. It
     * starts as false.
     */
    private static boolean isSaveLog = false;

	public static final String TAG = "LCLASS";

	public static final String HTTP = "http";
	public static final String ERROR = "error";
	public static final String NETWORK = "network";
    public static final String GCMTAG = "GCM";
    public static final String DS = "DS";

	/**
	 * Starts with "]" so that it closes the bracket opened before the line number in check, giving
	 * "[Foo][run][42]****…"; CHECK_TODO does the same.
	 */
	private static final String CHECK_RULE = "]******************************************************";
	private static final String CHECK_TODO = "]    TODO ";
	/**
	 * The trace methods complete it as "level[" + n + "]", e.g. "level[1][Foo][run][42]".
	 */
	private static final String TRACE_LEVEL = "level[";
	private static final String TRACE_END = "----------------End Trace-------------------";
	private static final String EXCEPTION = "-----------------   EXCEPTION ---------------------\r\n";
	private static final String EXCEPTION_END = "-----------------   EXCEPTION END---------------------\r\n";
	/**
	 * Nine tabs that indent the message line and each frame line of printException under its
	 * header.
	 */
	public static final String TAB_EXCEPTION = "\t\t\t\t\t\t\t\t\t";

    /**
     * appendLogFile joins this after "/sdcard" to form the log directory.
     */
    private static final String LOG_PATH = "/Download";
    private static final String LOG_FILE = "AppLog";

    public static void setIsDebug(boolean isDebug){
    	IS_DEBUG = isDebug;
    }

    public static void setWriteLog(boolean isSaveLog){
        L.isSaveLog = isSaveLog;
    }

	/**
	 * Builds a text dump: a header, the message, one "[class][method][line]" line per frame, then
	 * the thread id joined to the end marker. A null e fails at getStackTrace and yields "", and a
	 * failure partway returns what was built so far.
	 */
	public static String printException(Throwable e) {
		String rtnMsg = "";
		try {
			String trdId = getThreadId();
			StackTraceElement[] ste = e.getStackTrace();
			rtnMsg = EXCEPTION + TAB_EXCEPTION + e.getMessage() + "\r\n";
			for (int i = 0; i < ste.length; i++) {
				rtnMsg += TAB_EXCEPTION + "[" + ste[i].getClassName() + "]" + "[" + ste[i].getMethodName() + "]" + "[" + ste[i].getLineNumber() + "]\r\n";
			}
			// No line break follows the thread id, so the end marker shares its line, e.g. "
			// -[7]-----------------   EXCEPTION END…".
			rtnMsg +=  trdId + EXCEPTION_END;
		} catch (Exception ex) {
		}
		return rtnMsg;
	}

	/**
	 * Logs to logcat, then appends the dump to the file once.
	 */
	public static final void e(Throwable t) {
		if (IS_DEBUG) {
			try {

				// Logcat receives the throwable with its stack here, and appendLogFile then logs
				// the text dump to logcat again at debug level, so the trace appears there twice.
				Log.e(ERROR, t.toString(), t);
				appendLogFile(ERROR, printException(t));

			} catch (Exception ex) {
			}
		}
	}

	public static final void e(String tag, String msg, Throwable t) {
		if (IS_DEBUG) {
			try {
                Log.e(tag, msg, t);

                // The copy passed to appendLogFile always uses the ERROR tag, not the caller's
                // tag.
                appendLogFile(ERROR, printException(t));

			} catch (Exception ex) {
			}
		}
	}

	public static final void check(String tag, String msg, boolean is) {
        String method = "";
		try {
			if (!IS_DEBUG) {
				return;
			}
			// Index 3 is read as the frame of the code that called check, so wrapping check in
			// another helper would report that helper's location. Unlike d, a '$' suffix is kept,
			// so "a.b.Foo$1" becomes "Foo$1".
			String className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			 method = Thread.currentThread().getStackTrace()[3].getMethodName();
			int line = Thread.currentThread().getStackTrace()[3].getLineNumber();

            appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + CHECK_RULE);
            appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + CHECK_TODO + msg);
            appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + CHECK_RULE);

		} catch (RuntimeException ex) {
			// The message still reaches the log through d, without the rule lines.
			d(tag, msg);
		} catch (Exception ex) {
			// The method name passed to e is "" if the failure came before it was read.
			e(tag, method, ex);
		}

	}

	public static final void check(String msg) {
		String method = "";
		try {
			if (!IS_DEBUG) {
				return;
			}
			String className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			int line = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();

            appendLogFile(TAG, "[" + className + "]" + "[" + method + "]"
                    + "[" + line + CHECK_RULE);
            appendLogFile(TAG, "[" + className + "]" + "[" + method + "]"
                    + "[" + line + CHECK_TODO + msg);
            appendLogFile(TAG, "[" + className + "]" + "[" + method + "]"
                    + "[" + line + CHECK_RULE);

		} catch (Exception ex) {
			// Unlike the tagged check, every failure goes to e here, and the message itself is not
			// logged.
			e(TAG, method, ex);
		}

	}

	public static final void d(String tag, String msg) {
		String className = "";
		String method = "";
		int line = 0;

		try {
			if (!IS_DEBUG) {
				return;
			}
			// The '$' cut runs before the '.' cut, so nested and anonymous classes report their
			// outer class: "com.x.Foo$Inner" becomes "com.x.Foo", then "Foo".
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			line = Thread.currentThread().getStackTrace()[3].getLineNumber();
			appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + msg);
		} catch (RuntimeException ex) {
			// After e reports the failure, d is called again with the fields gathered so far. That
			// inner call sits one frame deeper, so its own location points into L.
			e(tag, className, ex);
			d(tag, className + "[" + method + "][" + line + "]" + msg);
		} catch (Exception ex) {
			e(tag, className, ex);
			d(tag, className + "[" + method + "][" + line + "]" + msg);
		}

	}

	/**
	 * Overload resolution prefers this method to d(tag, msg, Object...) when the last argument is
	 * a single boolean, so d(tag, "on=%b", true) logs the pattern without expanding it.
	 */
	public static final void d(String tag, String msg, boolean ignored) {
		String className = "";
		String method = "";
		int line = 0;

		try {
			if (!IS_DEBUG) {
				return;
			}
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			line = Thread.currentThread().getStackTrace()[3].getLineNumber();

			appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + msg);
		} catch (RuntimeException ex) {
			e(tag, className, ex);
			d(tag, className + "[" + method + "][" + line + "]" + msg);
		} catch (Exception ex) {
			e(tag, className, ex);
			d(tag, className + "[" + method + "][" + line + "]" + msg);
		}

	}

	/**
	 * A call such as d("on=%b", true) lands here rather than on d(msg, Object...), and its text is
	 * logged unformatted under TAG.
	 */
	public static final void d(String msg, boolean ignored) {
		String className = "";
		String method = "";
		int line = 0;

		try {
			if (!IS_DEBUG) {
				return;
			}
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			line = Thread.currentThread().getStackTrace()[3].getLineNumber();

			appendLogFile(TAG, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + msg);
		} catch (RuntimeException ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]" + msg);
		} catch (Exception ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]" + msg);
		}

	}

	/**
	 * Unlike the d methods, this sends a warning to logcat with the thread id and the message in
	 * brackets. appendLogFile then logs the same text at debug level, so logcat shows it twice.
	 */
	public static final void w(String msg) {
		// The thread id is taken before the IS_DEBUG test, so it is computed even when nothing is
		// logged.
		String trdId = getThreadId();
		String className = "";
		String method = "";
		try {
			if (!IS_DEBUG) {
				return;
			}
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			int line = Thread.currentThread().getStackTrace()[3].getLineNumber();
			Log.w(TAG, trdId + "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + "[" + msg + "]");
			appendLogFile(TAG, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + msg);
		} catch (RuntimeException ex) {
			// Failures go only to logcat, followed by an empty error line, with no retry through
			// d.
			Log.e(TAG, method, ex);
			Log.e(TAG, "");
		} catch (Exception ex) {
			Log.e(TAG, method, ex);
			Log.e(TAG, "");
		}

	}

	/**
	 * Same output as d(tag, msg), under TAG.
	 */
	public static final void d(String msg) {
		String className = "";
		String method = "";
		int line = 0;

		try {
			if (!IS_DEBUG) {
				return;
			}
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			line = Thread.currentThread().getStackTrace()[3].getLineNumber();

			appendLogFile(TAG, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + msg);
		} catch (RuntimeException ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]" + msg);
		} catch (Exception ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]" + msg);
		}

	}

	/**
	 * Logs only the caller's location, e.g. "[Foo][run][42]".
	 */
	public static final void d() {
		String className = "";
		String method = "";
		int line = 0;
		try {
			if (!IS_DEBUG) {
				return;
			}
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			line = Thread.currentThread().getStackTrace()[3].getLineNumber();

			appendLogFile(TAG, "[" + className + "]" + "[" + method + "]" + "[" + line + "]");
		} catch (RuntimeException ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]");
		} catch (Exception ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]");
		}

	}

	/**
	 * Prints up to levels caller frames as "level[n]" lines, followed by TRACE_END. For example,
	 * levels=2 prints frames 3 and 4 as level 0 and level 1. Level 0 repeats the location already
	 * shown on the "level 0" header line.
	 */
	public static final void d(int levels) {
		String className = "";
		String method = "";
		int line = 0;

		try {
			if (!IS_DEBUG) {
				return;
			}
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if (className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$"));
			}
			if (className.indexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.') + 1);
			}
			method = Thread.currentThread().getStackTrace()[3].getMethodName();
			line = Thread.currentThread().getStackTrace()[3].getLineNumber();

			// Produces e.g. "level 0 [Foo][run][42]", naming the caller of d.
			appendLogFile(TAG, "level 0 " + "[" + className + "]" + "[" + method + "]" + "[" + line + "]");
			// Frame i maps to level i-3. A levels value of zero or less prints no levels, only the
			// header and the end marker.
			for (int i = 3; i < levels + 3; i++) {
				// Stops once the stack runs out. This uses return, so TRACE_END is not written
				// when the stack is shorter than requested.
				if(Thread.currentThread().getStackTrace().length<=i)       //防止溢位異常
					return;
				className = Thread.currentThread().getStackTrace()[i].getClassName();
				if (className.indexOf("$") != -1) {
					className = className.substring(0, className.indexOf("$"));
				}
				if (className.indexOf('.') != -1) {
					className = className.substring(className.lastIndexOf('.') + 1);
				}
				method = Thread.currentThread().getStackTrace()[i].getMethodName();
				line = Thread.currentThread().getStackTrace()[i].getLineNumber();
				appendLogFile(TAG, TRACE_LEVEL+ (i-3) +"]" + "[" + className + "]" + "[" + method + "]" + "[" + line + "]");
			}
			appendLogFile(TAG, TRACE_END);
		} catch (RuntimeException ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]");
		} catch (Exception ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]");
		}

	}

	/**
	 * Prints the same "level[n]" lines and end marker as d(int), without the "level 0" header
	 * line; levels=1 gives "level[0][Foo][run][42]" and then TRACE_END.
	 */
	public static final void d(int levels, String msg) {
		String className = "";
		String method = "";
		int line = 0;

		try {
			if (!IS_DEBUG) {
				return;
			}
			for (int i = 3; i < levels + 3; i++) {
				if(Thread.currentThread().getStackTrace().length<=i)       //防止溢位異常
					return;
				className = Thread.currentThread().getStackTrace()[i].getClassName();
				if (className.indexOf("$") != -1) {
					className = className.substring(0, className.indexOf("$"));
				}
				if (className.indexOf('.') != -1) {
					className = className.substring(className.lastIndexOf('.') + 1);
				}
				method = Thread.currentThread().getStackTrace()[i].getMethodName();
				line = Thread.currentThread().getStackTrace()[i].getLineNumber();
				appendLogFile(TAG, TRACE_LEVEL+ (i-3) +"]" + "[" + className + "]" + "[" + method + "]" + "[" + line + "]");
			}
			appendLogFile(TAG, TRACE_END);
		} catch (RuntimeException ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]");
		} catch (Exception ex) {
			e(TAG, className, ex);
			d(TAG, className + "[" + method + "][" + line + "]");
		}

	}


    /**
     * append msg to log file
     */
    public static void appendLogFile(final String tag, String msg) {
        // The thread id is read once, on the calling thread, and used in both the logcat line and
        // the file line.
        String threadid = getThreadId();
        try {
            // The logcat line is written on every call, whatever isSaveLog and IS_DEBUG hold.
            Log.d(tag, threadid + msg);
            if (isSaveLog) {
                // One file per calendar day in the default time zone: AppLog_ plus the yyyyMMdd
                // stamp and ".log", inside /sdcard/Download.
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                File file = new File("/sdcard" + LOG_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = String.format("%s/%s_%s.log", "/sdcard" + LOG_PATH, LOG_FILE, today);
                // The file opens in append mode on each call and closes again. No handle stays
                // open between lines, and earlier lines of the same day are kept.
                FileWriter pw = new FileWriter(path, true);
                BufferedWriter bw = new BufferedWriter(pw);
                // Each file line starts with month, day and time down to milliseconds, then the
                // thread id, then the message; the year appears only in the file name.
                msg = new SimpleDateFormat("MM/dd HH:mm:ss SSS").format(new Date()) + threadid + msg;
                try {
                    bw.write(msg + "\n");
                    bw.flush();
                } finally {
                    // Closing the BufferedWriter also closes the FileWriter beneath it.
                    bw.close();
                }
            }
        } catch (Exception ex) {
            // Any I/O failure goes to logcat only, since writing it to the file would fail again.
            Log.e(tag, ex.toString(), ex);
        }
    }


	/**
	 * Returns e.g. " -[7]" for thread id 7.
	 */
	public static String getThreadId() {
		return " -[" + Thread.currentThread().getId() + "]";
	}

	// Formatter
    private static final ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
        @Override
        protected ReusableFormatter initialValue() {
            return new ReusableFormatter();
        }
    };

    /**
     * Wraps a Formatter that writes into its own StringBuilder, which is cleared after each call,
     * so each call returns only the text it produced.
     */
    private static class ReusableFormatter {

        private Formatter formatter;
        private StringBuilder builder;

        public ReusableFormatter() {
            builder = new StringBuilder();
            formatter = new Formatter(builder);
        }

        public String format(String msg, Object... params) {
            try {
                formatter.format(msg, params);
                return builder.toString();
            } finally {
                // Runs after toString, and also when the pattern throws: skipping it would leave
                // the partial output in front of the next one.
                builder.setLength(0);
            }
        }
    }

    /**
     * Uses java.util.Formatter syntax, e.g. format("%d of %s", 3, "x") returns "3 of x". A pattern
     * that does not fit its arguments throws an IllegalFormatException to the caller.
     */
    public static String format(String msg, Object... args) {
        return thread_local_formatter.get().format(msg, args);
    }


    /**
     * Only calls with more than two arguments, or a non-String second argument, reach here. d("t",
     * "%s") resolves to d(tag, msg) unformatted, and d("%s %s", "a", "b") comes here with tag "%s
     * %s".
     */
    public static void d(String tag, String msg, Object... args) {
        String className = "";
        String method = "";
        int line = 0;
        String body = null;

        try {
            if (!IS_DEBUG) {
                return;
            }
            // Formatting runs before the location is read. A bad pattern throws with body still
            // null, and the retry logs "[][0]null" built from the empty defaults.
            body = format(msg, args);
            className = Thread.currentThread().getStackTrace()[3].getClassName();
            if (className.indexOf("$") != -1) {
                className = className.substring(0, className.indexOf("$"));
            }
            if (className.indexOf('.') != -1) {
                className = className.substring(className.lastIndexOf('.') + 1);
            }
            method = Thread.currentThread().getStackTrace()[3].getMethodName();
            line = Thread.currentThread().getStackTrace()[3].getLineNumber();

            appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + body);
        } catch (RuntimeException ex) {
            e(tag, className, ex);
            d(tag, className + "[" + method + "][" + line + "]" + body);
        } catch (Exception ex) {
            e(tag, className, ex);
            d(tag, className + "[" + method + "][" + line + "]" + body);
        }

    }

    /**
     * d("name %s", "bob") never reaches here: it matches d(tag, msg) and logs "bob" under tag
     * "name %s". d("n=%d", 5) does arrive and logs "n=5" under TAG.
     */
    public static void d(String msg, Object... args) {
        String className = "";
        String method = "";
        int line = 0;
        String body = null;

        try {
            if (!IS_DEBUG) {
                return;
            }
            body = format(msg, args);
            className = Thread.currentThread().getStackTrace()[3].getClassName();
            if (className.indexOf("$") != -1) {
                className = className.substring(0, className.indexOf("$"));
            }
            if (className.indexOf('.') != -1) {
                className = className.substring(className.lastIndexOf('.') + 1);
            }
            method = Thread.currentThread().getStackTrace()[3].getMethodName();
            line = Thread.currentThread().getStackTrace()[3].getLineNumber();

            appendLogFile(TAG, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + body);
        } catch (RuntimeException ex) {
            e(TAG, className, ex);
            d(TAG, className + "[" + method + "][" + line + "]" + body);
        } catch (Exception ex) {
            e(TAG, className, ex);
            d(TAG, className + "[" + method + "][" + line + "]" + body);
        }

    }

    /**
     * trace master method.
     */
    public static void trace(String tag, String msg) {
        String className = "";
        String method = "";
        int line = 0;
        String body = null;


        try {
            if (!IS_DEBUG) {
                return;
            }
            // msg goes in as a %s argument, not as the pattern, so a '%' inside it prints as is,
            // and a null msg prints "null".
            body = format("\n..................\n%s\n..................\n", msg);
            className = Thread.currentThread().getStackTrace()[3].getClassName();
            if (className.indexOf("$") != -1) {
                className = className.substring(0, className.indexOf("$"));
            }
            if (className.indexOf('.') != -1) {
                className = className.substring(className.lastIndexOf('.') + 1);
            }
            method = Thread.currentThread().getStackTrace()[3].getMethodName();
            line = Thread.currentThread().getStackTrace()[3].getLineNumber();

            // The location is followed by the dotted frame on lines of their own, e.g.
            // "[Foo][run][42]" then the dotted line, msg and the dotted line again.
            appendLogFile(tag, "[" + className + "]" + "[" + method + "]" + "[" + line + "]" + body);
        } catch (RuntimeException ex) {
            e(tag, className, ex);
            d(tag, className + "[" + method + "][" + line + "]" + body);
        } catch (Exception ex) {
            e(tag, className, ex);
            d(tag, className + "[" + method + "][" + line + "]" + body);
        }


    }


}
