/*
 * Speaks text through Android TextToSpeech in Chinese and reports finished utterances to a
 * Handler. initTTS creates the engine, whose asynchronous onInit sets the Chinese locale and the
 * progress listener; only then does mTTSIsLoaded become true, and until then queueSpeak and
 * flushSpeak strip HTML but speak nothing and return false. GetShareInstance keeps one static
 * instance and points it at the newest context and handler.
 */
package tw.com.solnotec.foundation;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class TTSChinese implements TextToSpeech.OnInitListener
{

	static final String TAG = TTSChinese.class.getSimpleName();

	public static final int MSG_SPEECH_STATUS = 900001;

	public final static String PARA_SPEECH_STATE = "PARA_SPEECH_STATE";
	
	private static TTSChinese mShareInstance = null;

	private Context mContext = null;
	private Handler mHandler = null;

	private TextToSpeech mTextToSpeech = null;
	private boolean mTTSIsLoaded = false;

	public TTSChinese(Context context, Handler handler)
	{
		setResource(context, handler);
	}

	public static TTSChinese GetShareInstance(Context context, Handler handler)
	{
		// The first call creates the instance and later calls reuse it; setResource runs every
		// time, so completion messages go to the handler from the most recent call.
		if (mShareInstance == null)
			mShareInstance = new TTSChinese(context, handler);

		mShareInstance.setResource(context, handler);

		return mShareInstance;
	}

	private void setResource(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	public void initTTS()
	{
		try
		{
			// The engine starts asynchronously and calls onInit on this object; rate 0.9 speaks a
			// little slower than normal and pitch 1 is the default.
			mTextToSpeech = new TextToSpeech(mContext, this);
			Set<Voice> voices = mTextToSpeech.getVoices();

			if (voices != null)
			{
				L.d(TAG, "Voices: %d", voices.size());
				Iterator<Voice> t = voices.iterator();
				while (t.hasNext())
				{
					L.d(TAG, "Voices string: %s", t.next().toString());
				}
			}

			mTextToSpeech.setSpeechRate(0.9f);
			mTextToSpeech.setPitch(1f);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void close()
	{
		if (mTextToSpeech != null)
		{
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}
	}

	public boolean isSpeaking()
	{
		// Before loading finishes mTextToSpeech may still be null, so the flag is checked first
		// and false is returned.
		return mTTSIsLoaded ? mTextToSpeech.isSpeaking() : false;
	}

	public void stop()
	{
		if (mTextToSpeech != null)
			mTextToSpeech.stop();
	}

	public boolean queueSpeak(String text)
	{
		text = stripHtml(text);

		if (mTTSIsLoaded)
			mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);

		L.d(TAG, "Speech: %s", text);

		return mTTSIsLoaded;
	}

	public boolean flushSpeak(String text)
	{
		text = stripHtml(text);

		if (mTTSIsLoaded)
		{
			// An utterance ID is set here, unlike in queueSpeak, so the progress listener gets an
			// onDone for this text; QUEUE_FLUSH drops anything still queued.
			String utteranceID = "" + (new Random().nextInt() % 9999999);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
			mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}

		return mTTSIsLoaded;
	}

	@Override
	public void onInit(int status)
	{
		Locale locale = Locale.CHINESE;
		if (status == TextToSpeech.SUCCESS)
		{
			setSpeechFinishedListener();

			// Note that a language may not be available, and the result will indicate this.
			int result = mTextToSpeech.isLanguageAvailable(locale);
			// Any other result, such as an available country or variant, counts as usable; if the
			// language is missing or unsupported the flag stays false, so nothing will be spoken.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED)
			{
				// Language data is missing or the language is not supported.
			}
			else
			{
				mTextToSpeech.setLanguage(locale);
				mTTSIsLoaded = true;
			}
		}
		else
			mTTSIsLoaded = false;
	}

	public boolean isLoaded()
	{
		return mTTSIsLoaded;
	}

	private void setSpeechFinishedListener()
	{

		L.d(TAG, "android.os.Build.VERSION.SDK_INT: %d", Build.VERSION.SDK_INT);

		// UtteranceProgressListener needs API 15, so on older devices no finished messages are
		// sent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{

			L.d(TAG, "android.os.Build.VERSION.SDK_INT: %d >> ICE_CREAM_SANDWICH_MR1",
					Build.VERSION.SDK_INT);

			mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener()
			{

				@Override
				public void onError(String utteranceId)
				{
					L.d(TAG, "onError() %s", utteranceId);
				}

				@Override
				public void onDone(String utteranceId)
				{
					L.d(TAG, "onDone() %s", utteranceId);
					Bundle data = new Bundle();
					data.putString(PARA_SPEECH_STATE, "done");
					speechFinished(data);
				}

				@Override
				public void onStart(String utteranceId)
				{

					L.d(TAG, "onStart() %s", utteranceId);
				}
			});
		}

	}

	final void speechFinished(Bundle data)
	{
		Message msg = new Message();
		msg.what = MSG_SPEECH_STATUS;
		msg.setData(data);

		// Each finished utterance becomes a message with what MSG_SPEECH_STATUS and
		// PARA_SPEECH_STATE in its data; onDone stores the word done there.
		mHandler.sendMessage(msg);
	}

	private String stripHtml(String htmlString)
	{
		return Html.fromHtml(htmlString, 0).toString();
	}
}
