/*
 * Wraps an input stream and counts the bytes its reads return. After each read that delivers data,
 * it reports the share of the given length read so far to every registered listener, in the order
 * they were added; CityGMLParser scales that share into its own progress value.
 */
package de.pelvera.stuttgart.weldanor2.parsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An {@link InputStream} that keeps track of how many bytes were read and
 * update a {@link InputStreamListener} accordingly.
 *
 */
public class ObservedInputStream extends FilterInputStream {
	
	private ArrayList<InputStreamListener> listeners;
	private long fileLength;
	/**
	 * Bytes delivered so far; only the two read methods raise it, so skipped bytes are not
	 * counted.
	 */
	private long location;

	public ObservedInputStream(File file) throws FileNotFoundException {
		super(new FileInputStream(file));
		this.listeners = new ArrayList<InputStreamListener>();
		// Length is fixed when the stream is opened; with 2000 bytes, reading 500 reports 0.25.
		this.fileLength = file.length();
	}

	public ObservedInputStream(InputStream in, long fileLength) {
		super(in);
		this.listeners = new ArrayList<InputStreamListener>();
		this.fileLength = fileLength;
	}
	
	private void updateProgress() {
		for (InputStreamListener l: listeners) {
			// Float division, so a zero length yields Infinity rather than an exception.
			l.updateProgress((float)location / fileLength);
		}
	}
	
	@Override
	public int read() throws IOException {
		int f = super.read();
		// End of stream (-1) reports nothing.
		if (f != -1) {
			location ++;
			updateProgress();
		}
		
		return f;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int f = super.read(b, off, len);
		// Results of zero or -1 report nothing; FilterInputStream's read(byte[]) goes through this
		// method, so its bytes are counted too.
		if (f > 0) {
			location += f;
			updateProgress();
		}
		return f;
	}
	
	public void addListener(InputStreamListener listener) {
		this.listeners.add(listener);
	}

}
