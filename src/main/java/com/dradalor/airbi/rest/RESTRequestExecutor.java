/*
 * Runs HTTP requests described by a RESTRequest over its HttpURLConnection, either to return the
 * response text and timings or to measure download throughput. Public entry points delegate to
 * private workers: completeRestCall builds a RESTResponse, while bandwidthTest and
 * bandwidthDoubleEvalTest drain the response in raw byte chunks and divide kilobytes by the
 * seconds spent after the connection step. Every worker wraps any failure in RESTServiceException
 * carrying the request, and ping checks reachability through InetAddress instead of HTTP.
 */
package com.dradalor.airbi.rest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;

public class RESTRequestExecutor {

	/**
	 * Chunk size for the bandwidth read loops; the partial threshold is checked once per read, so
	 * its timestamp is only as fine as one chunk.
	 */
	private final static int BUFFER_SIZE = 11496;

	// Retries the request up to numAttempts more times, waiting between attempts
	public static final String iterativeExecute(RESTRequest req, int numAttempts, long sleep, String reqDesc)
			throws Exception {
		try {
			return completeRestCall(req).getBody();
		} catch (Exception e) {
			// Each failure with attempts left sleeps first, then recurses with one fewer;
			// numAttempts 2 gives at most three calls, and at 0 the last exception is rethrown.
			if (numAttempts > 0) {
				Thread.sleep(sleep);
				System.out.println(reqDesc + " Remaining Attempts:" + numAttempts);
				return iterativeExecute(req, numAttempts - 1, sleep, reqDesc);
			}
			throw e;
		}
	}

	/**
	 * Returns only the body text, discarding headers, status and timings.
	 */
	public static final String execute(RESTRequest req) throws RESTServiceException {
		try {
			return completeRestCall(req).getBody();
		} catch (RESTServiceException e) {
			throw e;
		}
	}

	/**
	 * Returns the full RESTResponse, including headers, status code and both elapsed times.
	 */
	public static final RESTResponse completeExecute(RESTRequest req) throws RESTServiceException {
		try {
			return completeRestCall(req);
		} catch (RESTServiceException e) {
			throw e;
		}
	}

	private static RESTResponse completeRestCall(RESTRequest req) throws RESTServiceException {
		BufferedReader in = null;
		try {
			long totalExecTimeStart = System.currentTimeMillis();
			HttpURLConnection connection = req.getURLConnection();
			connection.setReadTimeout(req.getReadTimeout());
			connection.setConnectTimeout(req.getConnectionTimeout());
			connection.setRequestProperty("Connection", "Close");
			// Only POST and PUT send a body, encoded as UTF-8 and labelled JSON; opening the
			// output stream connects, so connect() is called only for other methods.
			if (connection.getRequestMethod().equals("POST") || connection.getRequestMethod().equals("PUT")) {
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Accept", "application/json");
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				out.write(req.getPOSTBody().getBytes("UTF-8"));
				out.flush();
				out.close();
			} else {
				connection.connect();
			}
			// Connection time covers connecting plus sending any body, measured from the same
			// start as the total.
			long connectionTimeEnd = System.currentTimeMillis();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((line = in.readLine()) != null) {
				builder.append(line);
			}
			long totalExecTimeEnd = System.currentTimeMillis();
			RESTResponse res = new RESTResponse(connection.getHeaderFields(), builder.toString(), totalExecTimeEnd
					- totalExecTimeStart, connectionTimeEnd - totalExecTimeStart);
			res.setRespCode(connection.getResponseCode());
			return res;
		} catch (Exception e) {
			System.err.println("RESTRequest Executor:" + e.getLocalizedMessage());
			throw new RESTServiceException(req, e.getLocalizedMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					// An exception thrown from finally replaces any value already being returned,
					// so a close failure turns a completed call into RESTServiceException.
					throw new RESTServiceException(req, e.getLocalizedMessage());
				}
			}
		}
	}

	public static final double bandwidthExecute(RESTRequest req) throws RESTServiceException {
		try {
			return bandwidthTest(req);
		} catch (RESTServiceException e) {
			throw e;
		}
	}

	public static final double[] bandwidthDoubleEvalExecute(RESTRequest req, double firstEvalByteLenght)
			throws RESTServiceException {
		try {
			return bandwidthDoubleEvalTest(req, firstEvalByteLenght);
		} catch (RESTServiceException e) {
			throw e;
		}
	}

	/**
	 * Returns seconds from the start of the name lookup until isReachable succeeds within 10
	 * seconds, or -1 when the host is unreachable or any exception occurs.
	 */
	public static double ping(String url) {
		double result = -1f;
		try {
			long startTime = System.currentTimeMillis();
			InetAddress inet = InetAddress.getByName(url);
			boolean reachable = inet.isReachable(10000);
			if (reachable) {
				long endTime = System.currentTimeMillis();
				result = (endTime - startTime) / 1000.0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses fixed 10 second timeouts rather than the request's own, and sends a body only for POST;
	 * PUT and other methods just connect.
	 */
	private static double bandwidthTest(RESTRequest req) throws RESTServiceException {
		BufferedReader in = null;
		try {
			long totalExecTimeStart = System.currentTimeMillis();
			HttpURLConnection connection = req.getURLConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			if (connection.getRequestMethod().equals("POST")) {
				connection.setDoInput(true);
				connection.setDoOutput(true);
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				// write bytes
				System.out.println("Request: " + req.getPOSTBody());
				out.write(req.getPOSTBody().getBytes("UTF-8"));
				// clean up
				out.flush();
				out.close();
			} else {
				connection.connect();
			}
			long connectionTimeEnd = System.currentTimeMillis();
			InputStream is = connection.getInputStream();
			// Wrapped only so that the finally block closes the stream.
			in = new BufferedReader(new InputStreamReader(is));
			int bytesReaded = 0;
			int count;
			byte[] b = new byte[BUFFER_SIZE];
			while ((count = is.read(b)) != -1) {
				bytesReaded += count;
			}
			long totalExecTimeEnd = System.currentTimeMillis();
			double kbLenght = bytesReaded / 1000.0;
			double total_download_period = totalExecTimeEnd - totalExecTimeStart;
			double download_period = connectionTimeEnd - totalExecTimeStart;
			// Only time after the connection step counts: for 500000 bytes, connection done at 200
			// ms and end at 2200 ms, 500 kB over 2.0 s gives 250 kB/s.
			double download_period_sec = (total_download_period - download_period) / 1000.0f;
			double bandwidth = (kbLenght) / download_period_sec;
			return bandwidth;
		} catch (Exception e) {
			System.err.println("RESTRequest Executor:" + e.getLocalizedMessage());
			throw new RESTServiceException(req, e.getLocalizedMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RESTServiceException(req, e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Returns {total, partial} throughput in kB/s, where partial covers only the time until the
	 * first firstEvalByteLenght bytes have arrived.
	 */
	private static double[] bandwidthDoubleEvalTest(RESTRequest req, double firstEvalByteLenght)
			throws RESTServiceException {
		BufferedReader in = null;
		try {
			long totalExecTimeStart = System.currentTimeMillis();
			HttpURLConnection connection = req.getURLConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			if (connection.getRequestMethod().equals("POST")) {
				connection.setDoInput(true);
				connection.setDoOutput(true);
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				// write bytes
				System.out.println("Request: " + req.getPOSTBody());
				out.write(req.getPOSTBody().getBytes("UTF-8"));
				// clean up
				out.flush();
				out.close();
			} else {
				connection.connect();
			}
			long connectionTimeEnd = System.currentTimeMillis();
			InputStream is = connection.getInputStream();
			// Wrapped only so that the finally block closes the stream.
			in = new BufferedReader(new InputStreamReader(is));
			int bytesReaded = 0;
			int count;
			byte[] b = new byte[BUFFER_SIZE];
			long firstEvalTimout = 0;
			while ((count = is.read(b)) != -1) {
				bytesReaded += count;
				// The zero check keeps the first crossing, so later reads do not move the
				// timestamp.
				if (bytesReaded >= firstEvalByteLenght && firstEvalTimout == 0) {
					firstEvalTimout = System.currentTimeMillis();
				}
			}
			// If the threshold was never reached, the partial window ends when the stream ends,
			// matching the total window.
			if (firstEvalTimout == 0) {
				firstEvalTimout = System.currentTimeMillis();
			}
			long totalExecTimeEnd = System.currentTimeMillis();
			// Total Bandwidth
			double kbLenght = bytesReaded / 1000.0;
			double total_download_period = totalExecTimeEnd - totalExecTimeStart;
			double download_period = connectionTimeEnd - totalExecTimeStart;
			double download_period_sec = (total_download_period - download_period) / 1000.0f;
			double totalBandwidth = (kbLenght) / download_period_sec;
			// Partial Bandwidth
			double partial_kbLenght = Math.min(bytesReaded, firstEvalByteLenght) / 1000.0f;
			if (bytesReaded == 0) {
				partial_kbLenght = 0;
			}
			double partial_total_download_period = firstEvalTimout - totalExecTimeStart;
			double partial_download_period_sec = (partial_total_download_period - download_period) / 1000.0f;
			double partialBandwidth = (partial_kbLenght) / partial_download_period_sec;
			double[] result = new double[2];
			result[0] = totalBandwidth;
			result[1] = partialBandwidth;
			return result;
		} catch (Exception e) {
			System.err.println("RESTRequest Executor:" + e.getLocalizedMessage());
			throw new RESTServiceException(req, e.getLocalizedMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RESTServiceException(req, e.getLocalizedMessage());
				}
			}
		}
	}
}
