package mda.mdaClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains one output stream of a child process line by line and logs each line under a label, so
 * the process never blocks on a full pipe.
 */
public class ProcessStreamUtil extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(ProcessStreamUtil.class);

	private InputStream in;

	private String type;

	public ProcessStreamUtil(InputStream in, String type) {
		this.in = in;
		this.type = type;
	}

	@Override
	public void run() {
		BufferedReader br = null;
		try {
			// Same encoding as the command line, as in CreateDefaultTable.runBat.
			br = new BufferedReader(new InputStreamReader(in, "GBK"));
			String line;
			// Reads until the child closes the stream. Stopping early would let the pipe fill and
			// stall the process.
			while ((line = br.readLine()) != null) {
				logger.info(type + ">" + line);
			}
		} catch (IOException e) {
			// A read failure is printed, and the reader is still closed in finally.
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
