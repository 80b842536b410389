/*
 * Downloads one URL on a thread of its own. run() sends a POST carrying the body when one is
 * given, and a GET otherwise, then reads an HTTP 200 response in 128 KB chunks. Another thread
 * polls result and may call cancel(). In streaming mode each chunk overwrites the last one and
 * nothing is kept; otherwise the buffer grows and keeps the bytes when the download succeeds.
 */
package com.elritia.ChainSurfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloader implements Runnable
{
	private byte[] buffer;

	private String url;
	private byte[] requestBody;

	private boolean streaming;
	private ContinueCheck checker;
	
	/**
	 * Set from another thread and checked only between chunks, so a read that is blocking finishes
	 * first.
	 */
	private volatile boolean cancelled;
	private int contentLength;
	private int bytesReceived;
	volatile int result = -1; // -1 while running, then success = 0, error = 1, cancel = 2

	public HttpDownloader(String url, byte[] requestBody, boolean streaming, ContinueCheck checker)
	{
		this.url = url;
		this.requestBody = requestBody;
		this.streaming = streaming;
		this.checker = checker;
	}

	public void cancel()
	{
		cancelled = true;
	}

	// The downloaded bytes, or null when nothing was kept.
	public byte[] getData()
	{
		return buffer == null ? null : java.util.Arrays.copyOf(buffer, bytesReceived);
	}

	@Override
	public final void run()
	{
		InputStream webStream = null;
		HttpURLConnection conn = null;
		// Kept in a local so that pollers keep seeing -1 until the final value is stored at the
		// very end.
		int result = 1; // success = 0, error = 1 (default), cancel = 2
		try
    	{
    		conn = (HttpURLConnection) new URL(url).openConnection();
	
			if (requestBody != null)
			{
	    		conn.setDoInput(true);
	    		conn.setDoOutput(true);
	    		conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setRequestProperty("Content-Length", "" + requestBody.length);
				
				OutputStream os = conn.getOutputStream();
				os.write(requestBody);
				os.flush();
			}
			else
			{
	    		conn.setDoInput(true);
	    		conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Cache-Control", "no-cache");
			}
    		// Any status other than 200 skips reading, so the result stays at its default of 1
    		// (error).
    		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
    		{
    			webStream = conn.getInputStream();
    			contentLength = conn.getContentLength();

    			bytesReceived = 0;
    			buffer = new byte[1024 * 128 + 1];
    			while (true)
    			{
    				if (cancelled)
    				{
    					result = 2;
    					break;
    				}
    	    		int readCount;
    	    		if (streaming)
    	    		{
    	    	    	// Each chunk lands at the start of the buffer and overwrites the previous
    	    	    	// one.
    	    	    	readCount = HttpDownloader.readFully(webStream, buffer, 0, 1024 * 128);
    	    	    	
    	    	    	// Let the checker decide whether to keep streaming.
    	    	    	if (!checker.canContinue())
    	    	    	{
    	    	    		// A stop asked for through the checker is reported as an error, not as
    	    	    		// a cancel, and this last chunk is not counted.
    	    	    		result = 1;
    				    	break;
    	    	    	}
    				    bytesReceived += readCount;
    	    		}
    	    		else
    	    		{
    	    			readCount = HttpDownloader.readFully(webStream, buffer, bytesReceived, 1024 * 128);
    	    			bytesReceived += readCount;
    	    			// A full chunk means more data may follow, so the buffer grows by another
    	    			// 128 KB to fit the next read at bytesReceived. Example: after two full
    	    			// reads bytesReceived is 262144 and the new buffer holds 393217 bytes.
    	    			if (readCount == 1024*128)
    	    			{
    	    				// Expand the buffer
    	    				byte[] newBuffer = new byte[bytesReceived + 1024 * 128 + 1];
    	    				System.arraycopy(buffer, 0, newBuffer, 0, bytesReceived);
    	    				buffer = null;
    	    				System.gc();
    	    				buffer = newBuffer;
    	    			}
    	    		}
			    	// A short read means readFully reached the end of the stream, so the download
			    	// counts as a success. A body that is an exact multiple of 128 KB needs one
			    	// more read, which returns 0.
			    	if (readCount != 1024 * 128)
			    	{
			    		result = 0;
			    		break;
			    	}
    			}
    			webStream.close();
    		}
    		webStream = null;
    		
    		conn.disconnect();
    		conn = null;
    	}
    	catch (Exception e)
    	{
    		// clean up
    		try
    		{
    			if (conn != null)      { conn.disconnect();  }
    			if (webStream != null) { webStream.close();  }
    		}
    		catch (Exception e2) { }
    		result = 1;
    	}

		// Drop the data when streaming or when the download did not succeed.
		if (streaming || result != 0)
    	{
    		buffer = null;
    		bytesReceived = 0;
    	}
		// Stored last, so a thread that reads the volatile result first also sees buffer and
		// bytesReceived.
		this.result = result;
	}
	
	/**
	 * Loops until size bytes arrive or the stream ends and returns the count, so a short count
	 * means end of stream.
	 */
	private static int readFully(InputStream ins, byte[] b, int offset, int size) throws IOException
	{
		int totalCount = 0;
		while (size > 0)
		{
			int readCount = ins.read(b, offset, size);
			if (readCount < 0)
				return totalCount;
			offset += readCount;
			size -= readCount;
			totalCount += readCount;
		}
		return totalCount;
	}
}
