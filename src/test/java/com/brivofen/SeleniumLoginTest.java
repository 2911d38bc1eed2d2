package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.Cookie;

/**
 * Runs the program against stubs/LoginSite.java; runs that end the JVM go to a child JVM.
 */
public class SeleniumLoginTest {
	static Process site;
	static String siteUrl;
	int exitCode;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startSite() throws Exception {
		int port;
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		site = new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "stubs/LoginSite.java", ""+port).redirectErrorStream(true).start();
		System.out.println(new BufferedReader(new InputStreamReader(site.getInputStream())).readLine());
		siteUrl = "http://127.0.0.1:"+port+"/";
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	String config(String... lines) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	String chromeConfig(String line) throws Exception {
		return config("CHROME_DRIVER_LOCATION=/usr/bin/chromedriver", "CHROME_BINARY_LOCATION=stubs/chromium", line);
	}

	String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home")+"/bin/java",
				"-cp", System.getProperty("java.class.path"), SeleniumLogin.class.getName()));
		command.addAll(Arrays.asList(args));
		File log = tmp.newFile();
		exitCode = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		return new String(Files.readAllBytes(log.toPath()));
	}

	@Test
	public void loginWritesSessionCookie() throws Exception {
		File cookieFile = new File(tmp.getRoot(), "cookies.json");
		String output = run("alice", "s3cret", chromeConfig("LOGIN_URL="+siteUrl), cookieFile.getPath());
		assertTrue(output, output.contains("LOGIN SUCCESS"));
		assertEquals(0, exitCode);
		Cookie[] cookies = new Gson().fromJson(new FileReader(cookieFile), Cookie[].class);
		assertEquals("session", cookies[0].getName());
		assertEquals("alice", cookies[0].getValue());
	}
}
