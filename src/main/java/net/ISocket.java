/*
 * Wraps a java.net.Socket for a line-based text exchange. connect() opens the connection with a
 * timeout, writeData() sends one newline-terminated command and readData() returns one line. The
 * reader and writer are created on first use and released by close().
 */
package net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ISocket
{
	private Socket socket = new Socket();
	private BufferedReader bufferedReader;
	private DataOutputStream dataOutputStream;

	/**
	 * The timeout is in milliseconds, and zero means wait indefinitely.
	 */
	public void connect(String url, int port, int timeout) throws IOException
	{
		SocketAddress socketAddress = new InetSocketAddress(url, port);
		socket.connect(socketAddress, timeout);
	}

	public String readData() throws IOException
	{
		if (null == bufferedReader)
		{
			if (null != getInputStream())
			{
				bufferedReader = new BufferedReader(new InputStreamReader(getInputStream()));
			}
		}
		// Blocks until a full line arrives, strips the line terminator and returns null at end of
		// stream.
		return bufferedReader.readLine();
	}

	public void writeData(String cmd) throws IOException
	{
		if (null == dataOutputStream)
		{
			dataOutputStream = new DataOutputStream(getOutputStream());
		}
		// getBytes() uses the platform default charset; the appended newline marks the end of the
		// command.
		dataOutputStream.write((cmd + "\n").getBytes());
		dataOutputStream.flush();
	}

	private InputStream getInputStream() throws IOException
	{
		return null == socket ? null : socket.getInputStream();
	}

	private OutputStream getOutputStream() throws IOException
	{
		return null == socket ? null : socket.getOutputStream();
	}

	public boolean isClosed()
	{
		// Also true before connect() has succeeded.
		return null == socket || socket.isClosed() || !socket.isConnected();
	}

	public synchronized void close() throws IOException
	{
		if (null != socket)
		{
			// The socket is closed but not replaced, and a closed java.net.Socket cannot be
			// connected again, so reconnecting needs a new ISocket.
			socket.close();
		}
		if (null != bufferedReader)
		{
			bufferedReader.close();
			bufferedReader = null;
		}
		if (null != dataOutputStream)
		{
			dataOutputStream.close();
			dataOutputStream = null;
		}
	}
}
