/*
 * Shuts the machine down through the system shutdown command with a five-second delay.
 * shutdownComputer starts the process and blocks in pipeOutputToLog, which copies the command's
 * output into a temporary log file under Portal.appDataPath until the stream ends and then deletes
 * that file. Afterwards the process is destroyed.
 */
package tw.com.mivono.nga.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.Portal;

public class ShutdownHelper {
	private static Logger logger = Logger.getRootLogger();
	public String logPath;
	private Timer timer = null;
	
	public ShutdownHelper () {
		
		// Fixed at construction, so later changes to Portal.appDataPath are not seen; if the log
		// directory is missing, FileOutputStream fails and the error is only logged.
		this.logPath = Portal.appDataPath + "/log" + "/temp.log";
	}
	
	public void shutdownComputer () {	
		Process proc = null;
		
		try {
			ArrayList<String> cmds = new ArrayList<String>();
			cmds.add("shutdown");
			// "-s" requests a shutdown and "-t 5" delays it by five seconds.
			cmds.add("-s");
			cmds.add("-t");
			cmds.add("5");
			System.out.println(Arrays.deepToString(cmds.toArray()));
			
			// Stderr is merged into stdout so the single read loop captures both.
			proc = new ProcessBuilder(cmds).redirectErrorStream(true).start();
			pipeOutputToLog(proc);
						
		} catch (IOException e) {
			logger.warn("關機指令失敗", e);
		} finally {
			if (proc != null) {
				// Reached only after the output copy has finished or the start has failed.
				proc.destroy();
			}
			System.gc();
		}
	}
	
	private void pipeOutputToLog(Process proc) {		
		OutputStream output = null;
		InputStream in = null;
		
		try {
			in = proc.getInputStream();
			output = new FileOutputStream(this.logPath);
			byte[] bytes = new byte[1024];
			int len;
			
			// Reads until end of stream returns -1; with a 1024-byte buffer, read never returns 0.
			while((len = in.read(bytes)) > 0) {
				output.write(bytes, 0, len);
			}
			
			output.close();
			in.close();
		} catch (FileNotFoundException e1) {
			logger.warn("", e1);
		} catch (IOException e1) {
			logger.warn("", e1);
		} finally {
			IoUtils.closeQuietly(output);
			IoUtils.closeQuietly(in);
			// The log is deleted however the copy ended, so it exists only while the command runs.
			new File(this.logPath).delete();
			System.gc();
		} 
	}
}
