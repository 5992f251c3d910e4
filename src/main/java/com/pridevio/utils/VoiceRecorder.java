/*
 * Records microphone audio as AMR narrowband into outputDir followed by fileName, and reports
 * loudness while it records. setOutputDir must be called before start. start builds a
 * MediaRecorder, getAmplitude reads it, and stop releases it and clears the field.
 */
package com.pridevio.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records a voice note from the microphone into a file of its output directory.
 */
public class VoiceRecorder {
	/** The loudest amplitude MediaRecorder reports, 32767, gives a little over 12. */
	private static final double AMPLITUDE_PER_LEVEL = 2700.0;
	private String outputDir;
	private MediaRecorder recorder;

	/** The directory, ending with a separator, that the notes are written to. */
	public void setOutputDir(String dir) {
		outputDir = dir;
	}

	public void start(String fileName) {
		new File(outputDir).mkdirs();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs these calls in this order: source, output format, encoder,
			// output file, prepare, then start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputDir + fileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) { // no microphone, or no permission to use it
			Log.w("VoiceRecorder", "cannot record " + fileName, e);
			// stop releases the half-set recorder and sets the field to null, so getAmplitude then
			// gives 0 and a later stop does nothing.
			stop();
		}
	}

	public void stop() {
		if (recorder == null)
			return;
		try {
			// The recorder is released after this, whether or not stop threw.
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was recorded
		}
		recorder.release();
		recorder = null;
	}

	/** The loudness since the last call: 0 (silence) to a little over 12; 0 when not recording. */
	public double getAmplitude() {
		// getMaxAmplitude gives the peak since its last call, so a peak of 5400 gives 2.0.
		return recorder != null ? recorder.getMaxAmplitude() / AMPLITUDE_PER_LEVEL : 0;
	}
}
