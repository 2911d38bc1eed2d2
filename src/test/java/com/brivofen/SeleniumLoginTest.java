/*
 * Integration tests for SeleniumLogin that share one stub login site, which startSite launches in
 * its own JVM on a free port before any test runs. Tests that end with the program exiting go
 * through run, which starts the class in a child JVM, captures its merged output and stores its
 * status in exitCode. Other tests call getDriver, loadGetProperties and the cookie methods
 * directly in this JVM. Config and cookie files live in the TemporaryFolder rule, so each test
 * gets fresh ones. An exitCode assertion only checks the run call made just before it.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;

/**
 * Runs the program against stubs/LoginSite.java; runs that end the JVM go to a child JVM.
 */
public class SeleniumLoginTest {
	/**
	 * Static so the class-level setup and teardown can share the site process and its URL with
	 * every test.
	 */
	static Process site;
	static String siteUrl;
	int exitCode;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startSite() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket is closed before the site
		// starts so the site can bind that port itself.
		int port;
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		site = new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "stubs/LoginSite.java", ""+port).redirectErrorStream(true).start();
		// Blocks until the site writes its first line, so no test starts before the site has
		// printed anything.
		System.out.println(new BufferedReader(new InputStreamReader(site.getInputStream())).readLine());
		siteUrl = "http://127.0.0.1:"+port+"/";
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	/**
	 * Writes each argument as one line of a new temp file and returns that file's path.
	 */
	String config(String... lines) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	/**
	 * Adds the driver and binary locations that the location check needs, so only the given line
	 * differs between tests.
	 */
	String chromeConfig(String line) throws Exception {
		return config("CHROME_DRIVER_LOCATION=/usr/bin/chromedriver", "CHROME_BINARY_LOCATION=stubs/chromium", line);
	}

	String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home")+"/bin/java",
				"-cp", System.getProperty("java.class.path"), SeleniumLogin.class.getName()));
		command.addAll(Arrays.asList(args));
		File log = tmp.newFile();
		// Stdout and stderr both go to the log file; waitFor returns the child's exit status.
		exitCode = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		return new String(Files.readAllBytes(log.toPath()));
	}

	@Test
	public void loginWritesSessionCookie() throws Exception {
		File cookieFile = new File(tmp.getRoot(), "cookies.json");
		String output = run("alice", "s3cret", chromeConfig("LOGIN_URL="+siteUrl), cookieFile.getPath());
		assertTrue(output, output.contains("LOGIN SUCCESS"));
		assertEquals(0, exitCode);
		// The quoted name, as it would appear in cookie JSON, must not be echoed to the output.
		assertFalse(output, output.contains("\"alice\""));
		Cookie[] cookies = new Gson().fromJson(new FileReader(cookieFile), Cookie[].class);
		assertEquals("session", cookies[0].getName());
		assertEquals("alice", cookies[0].getValue());
	}

	@Test
	public void failedLoginExitsWithFailureAndWritesCookies() throws Exception {
		File cookieFile = new File(tmp.getRoot(), "cookies.json");
		// A data URL page with no form makes the login fail after the browser has started.
		String output = run("alice", "s3cret", chromeConfig("LOGIN_URL=data:text/html,<p>no form</p>"), cookieFile.getPath());
		assertTrue(output, output.contains("LOGIN FAILURE"));
		// 255 is the low byte of the status the child reports when it exits with -1.
		assertEquals(255, exitCode);
		assertTrue(cookieFile.exists());
	}

	@Test
	public void argumentsAndChromeLocationsAreChecked() throws Exception {
		// Three arguments instead of four are rejected before any config is read.
		assertTrue(run("alice", "s3cret", "config.ini").contains("Invalid Arguments"));
		assertEquals(255, exitCode);
		assertTrue(run("alice", "s3cret", config("LOGIN_URL="+siteUrl), "cookies.json").contains("INVALID CHROME BINARY/DRIVER LOCATION"));
		assertEquals(255, exitCode);
		// A missing config file fails the same location check as a config without Chrome entries.
		assertTrue(run("alice", "s3cret", "missing.ini", "cookies.json").contains("INVALID CHROME BINARY/DRIVER LOCATION"));
		assertEquals(255, exitCode);
	}

	@Test
	public void propertiesAreReadAsPairs() throws Exception {
		SeleniumLogin login = new SeleniumLogin();
		// Keys and values are trimmed, the empty value is dropped, so the size is 2, and a value
		// containing "=" and "?" stays whole.
		Map<String,String> map = login.loadGetProperties(config(" KEY = value ", "EMPTY=", "LOGIN_URL=http://127.0.0.1/?next=home"));
		assertEquals(2, map.size());
		assertEquals("value", map.get("KEY"));
		assertEquals("http://127.0.0.1/?next=home", map.get(Constants.LOGIN_URL));
		map = login.loadGetProperties(config("no pairs here"));
		// A file with no pairs still yields the default driver location, while a missing file
		// yields an empty map.
		assertEquals("C:\\Selenium\\chromedriver.exe", map.get(Constants.CHROME_DRIVER_LOCATION));
		assertTrue(login.loadGetProperties(new File(tmp.getRoot(), "missing.ini").getPath()).isEmpty());
	}

	@Test
	public void stealthModeMovesWindow() throws Exception {
		WebDriver driver = new SeleniumLogin().getDriver(new String[] {"alice", "s3cret", chromeConfig("STEALTH_MODE=true"), "cookies.json"});
		try {
			assertEquals(new Point(-10, 0), driver.manage().window().getPosition());
		} finally {
			driver.quit();
		}
	}

	@Test
	public void cookieFilesAreWrittenAndLoaded() throws Exception {
		SeleniumLogin login = new SeleniumLogin();
		WebDriver driver = login.getDriver(new String[] {"alice", "s3cret", chromeConfig("STEALTH_MODE=false"), "cookies.json"});
		try {
			driver.get(siteUrl);
			String cookieFile = new File(tmp.getRoot(), "cookies.json").getPath();
			assertTrue(login.writeCookiesToJson(cookieFile, new HashSet<Cookie>(Arrays.asList(
					new Cookie("session", "bob", "127.0.0.1", "/", null), new Cookie("other", "x", "example.com", "/", null)))));
			assertTrue(login.loadCookiesFromFile(cookieFile));
			assertEquals("bob", driver.manage().getCookieNamed("session").getValue());
			// The cookie for a different domain is not present after loading.
			assertNull(driver.manage().getCookieNamed("other"));
			assertFalse(login.loadCookiesFromFile(new File(tmp.getRoot(), "missing.json").getPath()));
			// The JSON literal null parses to no cookies, so loading reports false.
			assertFalse(login.loadCookiesFromFile(config("null")));
			assertFalse(login.writeCookiesToJson(new File(tmp.getRoot(), "no/such/folder.json").getPath(), driver.manage().getCookies()));
		} finally {
			driver.quit();
		}
	}
}
