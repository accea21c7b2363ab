/* Stand-in for the GPush push server, which can't be had: an HTTP dispatcher that answers with its access
 * server ("127.0.0.1:<port>", one a line) and serves other files put to it, and an MQTT 3.1.1 access server over
 * TLS on 127.0.0.1 (CONNECT/CONNACK, PUBLISH at QoS 0 and 1 with PUBACK, PINGREQ/PINGRESP, DISCONNECT). It
 * records each publish (client id, topic, payload) and pushes a PUBLISH to the connected clients on request.
 * Its key is stubs/pushserver.p12 (password changeit), the trust store the tests run with. */
package com.belvatro.sdgpushnotificationservice;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GPushServerStandIn implements AutoCloseable {
	public static class Publish {
		public final String clientId, topic, payload;

		Publish(String strClientId, String strTopic, String strPayload) {
			clientId = strClientId;
			topic = strTopic;
			payload = strPayload;
		}

		@Override
		public String toString() {
			return clientId + " " + topic + " " + payload;
		}
	}

	public final List<Publish> publishes = new CopyOnWriteArrayList<Publish>();
	private final Map<Socket, String> m_mapClients = new ConcurrentHashMap<Socket, String>();
	private final HttpServer m_dispatcher;
	private final ServerSocket m_accessServer;
	private int m_nNextPacketId = 1;

	public GPushServerStandIn() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/pushserver.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		m_accessServer = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread(() -> {
			while (!m_accessServer.isClosed()) {
				try {
					Socket socket = m_accessServer.accept();
					Thread t = new Thread(() -> serve(socket));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptThread.setDaemon(true);
		acceptThread.start();

		m_dispatcher = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		put("/", "127.0.0.1:" + m_accessServer.getLocalPort() + "\n");
		m_dispatcher.start();
	}

	/** The dispatcher URL, for GPushDispatcherInfo.dat in the app's files folder. */
	public String dispatcherUrl() {
		return "http://127.0.0.1:" + m_dispatcher.getAddress().getPort() + "/";
	}

	/** Serves strBody at strPath of the dispatcher's host (e.g. a cloud config); returns its URL. */
	public String put(String strPath, String strBody) {
		byte[] body = strBody.getBytes(StandardCharsets.UTF_8);
		m_dispatcher.createContext(strPath, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return "http://127.0.0.1:" + m_dispatcher.getAddress().getPort() + strPath;
	}

	/** Sends a PUBLISH (QoS 1) to every connected client. */
	public synchronized void push(String strTopic, String strPayload) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		writeString(packet, strTopic);
		int nPacketId = m_nNextPacketId++;
		packet.write(nPacketId >> 8);
		packet.write(nPacketId & 0xff);
		packet.write(strPayload.getBytes(StandardCharsets.UTF_8));
		for (Socket socket : m_mapClients.keySet()) {
			send(socket, 0x32, packet.toByteArray());
		}
	}

	public int clientCount() {
		return m_mapClients.size();
	}

	/** Waits up to nTimeoutMs for a recorded publish that matches. */
	public Publish await(Predicate<Publish> match, long nTimeoutMs) throws InterruptedException {
		long nEnd = System.nanoTime() + nTimeoutMs * 1000000L;
		do {
			for (Publish publish : publishes) {
				if (match.test(publish)) {
					return publish;
				}
			}
			Thread.sleep(50);
		} while (System.nanoTime() < nEnd);
		throw new AssertionError("no such publish; recorded: " + publishes);
	}

	@Override
	public void close() throws IOException {
		m_dispatcher.stop(0);
		m_accessServer.close();
		for (Socket socket : m_mapClients.keySet()) {
			socket.close();
		}
	}

	private void serve(Socket socket) {
		String strClientId = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int nHeader = in.read();
				if (nHeader < 0) {
					break;
				}
				int nLength = 0;
				for (int nShift = 0, b = 0x80; (b & 0x80) != 0; nShift += 7) {
					b = in.readUnsignedByte();
					nLength |= (b & 0x7f) << nShift;
				}
				byte[] body = new byte[nLength];
				in.readFully(body);
				DataInputStream packet = new DataInputStream(new ByteArrayInputStream(body));
				switch (nHeader >> 4) {
					case 1: // CONNECT: protocol name, level, flags, keep alive, then the client id
						readString(packet);
						packet.skipBytes(4);
						strClientId = readString(packet);
						m_mapClients.put(s, strClientId);
						send(s, 0x20, new byte[] {0, 0});
						break;
					case 3: // PUBLISH
						String strTopic = readString(packet);
						int nQos = (nHeader >> 1) & 3;
						int nPacketId = nQos > 0 ? packet.readUnsignedShort() : 0;
						byte[] payload = packet.readAllBytes();
						publishes.add(new Publish(strClientId, strTopic, new String(payload, StandardCharsets.UTF_8)));
						if (nQos == 1) {
							send(s, 0x40, new byte[] {(byte) (nPacketId >> 8), (byte) nPacketId});
						}
						break;
					case 12: // PINGREQ
						send(s, 0xd0, new byte[0]);
						break;
					case 14: // DISCONNECT
						return;
					default: // PUBACK of a push, and anything else: nothing to answer
						break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			m_mapClients.remove(socket);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return new String(in.readNBytes(in.readUnsignedShort()), StandardCharsets.UTF_8);
	}

	private static void writeString(ByteArrayOutputStream out, String str) {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		out.write(bytes.length >> 8);
		out.write(bytes.length & 0xff);
		out.write(bytes, 0, bytes.length);
	}

	private static void send(Socket socket, int nHeader, byte[] body) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(nHeader);
		int nLength = body.length;
		do {
			int b = nLength & 0x7f;
			nLength >>= 7;
			packet.write(nLength > 0 ? b | 0x80 : b);
		} while (nLength > 0);
		packet.write(body, 0, body.length);
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(packet.toByteArray());
			out.flush();
		}
	}
}
