/*
 * Forwards completion callbacks from the older TextToSpeech completion listener to its TTSChinese
 * owner, putting the utterance ID rather than done under PARA_SPEECH_STATE.
 */
package tw.com.solnotec.foundation;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

class TTSChineseUtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener
{

	final TTSChinese owner;

	TTSChineseUtteranceCompletedListener(final TTSChinese owner)
	{
		this.owner = owner;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		L.d(TTSChinese.TAG, "onUtteranceCompleted() %s", utteranceId);

		Bundle data = new Bundle();
		data.putString(TTSChinese.PARA_SPEECH_STATE, utteranceId);
		owner.speechFinished(data);
	}

}
