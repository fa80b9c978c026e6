package com.gartedor.appliance.resiliency.cloudlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Runs send through the exchanger stand-in installed at the path that the code names.
 */
public class CloudGatewayTransportTest {
	
	/**
	 * Sends the command, checks that send gives "Ok" and returns the lines it echoed as "line: ...".
	 */
	private static List<String> echoed(final String command) {
		
		final PrintStream saved = System.err;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			
			assertEquals("Ok", CloudGatewayTransport.send(new String[] { command }));
		}
		finally {
			
			System.setErr(saved);
		}
		return buffer.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith("line: ")).collect(Collectors.toList());
	}
	
	/**
	 * Every line of the command's output is echoed, in order.
	 */
	@Test
	public void sendEchoesEveryLineInOrder() {
		
		assertEquals(List.of("line: one", "line: two"), echoed("echo one; echo two"));
	}
	
	/**
	 * A single quote, spaces and ; reach the exchanger as one word.
	 */
	@Test
	public void askReachesExchangerAsOneWord() {
		
		assertEquals(List.of("line: it's here; not split"), echoed("echo \"it's here; not split\""));
	}
	
	/**
	 * The child's stderr comes through the same reader, and a failing command still gives "Ok".
	 */
	@Test
	public void stderrIsMergedAndExitStatusIsNotChecked() {
		
		assertEquals(List.of("line: out", "line: err"), echoed("echo out; echo err >&2; exit 3"));
	}
	
	/**
	 * The child's search path ends with the VCS binaries directory.
	 */
	@Test
	public void childPathEndsWithVcsDirectory() {
		
		final List<String> lines = echoed("echo \"$PATH\"");
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith(":/opt/VRTS/bin/"));
	}
}
