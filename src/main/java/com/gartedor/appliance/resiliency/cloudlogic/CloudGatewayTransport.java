package com.gartedor.appliance.resiliency.cloudlogic;

import com.gartedor.appliance.resiliency.cloudlogic.exception.ResiliencyException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a command to the appliance transport exchanger through a shell
 * and echoes its output to standard error.
 */
public final class CloudGatewayTransport {
	
	/**
	 * Nanoseconds per millisecond; integer division truncates, so 2_999_999 ns reports as 2 ms.
	 */
	private static final long NANOS_PER_MILLISECOND = 1_000_000L;
	
	private static final String CMD_FLAG = "-c";
	
	private static final String SHELL = "/bin/sh";
	
	/**
	 * Name of the search path environment variable.
	 */
	public static final String PATH = "PATH";
	
	/**
	 * Directory appended to the search path of the spawned shell.
	 */
	public static final String VCS_INSTALLATION_PATH = "/opt/VRTS/bin/";
	

	/**
	 * Sends the first argument as the command.
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		send(args);
	}
	
	private CloudGatewayTransport() {
		
	}
	
	private static final String EXCHANGER = "/opt/catalinaOne/appliancetransport/EXCHANGER ";
	
	/**
	 * Wraps a value in single quotes so the shell passes it as one literal word.
	 */
	private static String shellQuote(final String value) {
		// Each embedded quote becomes close-quote, escaped quote, reopen: it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Runs the exchanger through the shell with the first element of ask as its argument.
	 * @param ask
	 * @return "Ok" once the command has completed.
	 */
	public static final synchronized Serializable send(final String[] ask) {
		
		final long start = System.nanoTime();
		
		BufferedReader reader = null;
		
		final List<String> actionList = new ArrayList<>();
		
		try {	
			actionList.add(SHELL);		
			actionList.add(CMD_FLAG);
			// Only ask[0] reaches the shell; further elements are ignored, and ask needs at least
			// one element.
			actionList.add(EXCHANGER + shellQuote(ask[0]));
			
			final ProcessBuilder processBuilder = new ProcessBuilder(actionList);
			
			// Merging stderr into stdout lets one reader drain both, so the child cannot stall on
			// an unread pipe.
			processBuilder.redirectErrorStream(true);

			// Changes to this map reach only processes started by this builder, not this JVM.
			final Map<String, String> env = processBuilder.environment();
			// Append the VCS binaries directory to the search path.
			env.put(PATH, env.get(PATH).concat(File.pathSeparator).concat(VCS_INSTALLATION_PATH));
			
			final Process process = processBuilder.start();
										
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

			String line;
			
			
			System.err.println("\n\n   CloudGatewayTransport, ask: " + (null != ask ? ask[0] : "nada") + "\n      Result: \n ");
		
			while ((line = reader.readLine()) != null) {
				
				System.err.println("line: " + line);
			}
		
			// Waits only after the output is drained; the exit status is not checked, so "Ok"
			// follows any exit code.
			process.waitFor();
				
			return "Ok";
		}
		catch (final InterruptedException|IOException e) {
			
			throw new ResiliencyException(e);
		}
		finally {
				
			try {
									
				if (null != reader) {
					
					reader.close();
				}
			} 
			catch (final IOException e) {
												
				e.printStackTrace();
			}
					
			// Runs in finally, so the elapsed time is printed on failure too.
			System.err.println("\n\n   elapsed: " + ((System.nanoTime() - start) / NANOS_PER_MILLISECOND) + " ms. \n\t...\n\n");
		}	
	}
}
