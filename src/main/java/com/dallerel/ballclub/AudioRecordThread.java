package com.dallerel.ballclub;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

class AudioRecordThread extends Thread {
	private GameActivity m_myGameActivity = null;
	static AudioRecord m_audioRecord = null;
	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	@Override
	public void run() {
		try {
			Log.i("myaudio", "start");
			// 4800 bytes of 16-bit mono at 8000 Hz is 2400 samples, about 300 ms of audio per
			// read.
			int bufferSize = 4800;
			if (m_audioRecord == null)
			{
				m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);
			}
			if( m_audioRecord == null )
				return;

			byte[] buffer = new byte[bufferSize];
			m_audioRecord.startRecording();//开始录制
			
			// Runs until interrupted. init must be called before start, or the first hand-off
			// throws and the outer catch ends the thread; the recorder is let go either way.
			while (!this.isInterrupted()) {
				int bufferReadResult = m_audioRecord.read(buffer, 0, buffer.length);
				m_myGameActivity.APIInputAudioJNI(buffer);
				Log.i("myaudio", "data:"+bufferReadResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {//确保每次执行必定把m_audioRecord stop
				// A recorder that failed to start throws on stop; release still frees it.
				if (m_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					m_audioRecord.stop();
				m_audioRecord.release();//释放资源
				// Nulling the shared static makes the next run build a new recorder instead of
				// reusing a released one.
				m_audioRecord = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("myaudio", "thread stop");
		}
	}
	
	public void init(GameActivity xqGameActivity)
	{
		m_myGameActivity = xqGameActivity;
	}

}
