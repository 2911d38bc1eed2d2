package com.brivofen;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public abstract class DriverUtils {
	 public static String chromeLocation = "C:\\Program Files (x86)\\Google\\Chrome\\Application\\chrome.exe";
	 public static String chromeDriverLocation = "C:\\Selenium\\chromedriver.exe";
	 public WebDriver _driver;
	 public String username;
	 public String password;
	 public static String outputLocation = "";
	 public String cookieFileLocation;
	 public String stealthMode;
	 public String secretKey;
	 
	 public Map<String,String> propertyMap;
	/**
	 * Performs the login using the given utils.
	 * @param utils
	 * @throws Exception
	 */
	public abstract void initiateLogin(SeleniumUtils utils) throws Exception;

	 public WebDriver getDriver(String [] args) {
		 System.out.println("Initiate Selenium Login Code ");
		 // Four arguments are required in order: username, password, property file path, cookie
		 // output path.
		 if(args.length<4) {
			 System.out.println("Invalid Arguments. Provide username,password, property file name (relative path) and cookie file name, order properties file name(optional) as arguments");
			 System.exit(-1);
		 }
			
		 	username = args[0];
			password = args[1];
			// Keys are matched exactly as written in the file after trimming; a missing key gives
			// null here, not an error.
			propertyMap = loadGetProperties(args[2]);
			chromeDriverLocation =  propertyMap.get(Constants.CHROME_DRIVER_LOCATION);
			chromeLocation = propertyMap.get(Constants.CHROME_BINARY_LOCATION);
			 outputLocation =  propertyMap.get(Constants.OUTPUT_LOCATION);
			 stealthMode = propertyMap.get(Constants.STEALTH_MODE);
			 secretKey = propertyMap.get(Constants.SECRET_KEY);
			cookieFileLocation = args[3];
			// An empty map from an unreadable property file ends here, since both Chrome locations
			// come back null.
			if(chromeDriverLocation == null || chromeDriverLocation.isEmpty()
					||chromeLocation==null || chromeLocation.isEmpty()) {
				System.out.println("INVALID CHROME BINARY/DRIVER LOCATION");
				System.exit(-1);
			}
			System.out.println("Initiating login with "+username+" and pwd : ****");
			System.out.println("Cookies will be written to "+cookieFileLocation);
			System.setProperty("webdriver.chrome.driver", chromeDriverLocation);
			
			ChromeOptions options = new ChromeOptions();
			options.setBinary(chromeLocation);
			System.out.println("Using chrome binary : "+chromeLocation);
			_driver= new ChromeDriver(options);
			
			// Any value other than "true", ignoring case, including null, skips window
			// repositioning.
			if("true".equalsIgnoreCase(stealthMode)) {
				System.out.println("Begin set window position - get option");
				WebDriver.Options option = 	_driver.manage();
				System.out.println("Option retrieved");
				WebDriver.Window window = option.window();
				
				System.out.println("Window retrieved");
				
				
				
				
				_driver.manage().window().setPosition(new Point(300,500));

	
				// This second move overrides the (300,500) position, so the window ends at
				// (-10,0).
				window.setPosition(new Point(-10, 0));
	
				System.out.println("window set position called");
			}
			
			return _driver;
	 }
	
	 public void completeOperation(int exitCode) {
		 System.out.println("Begin completeOperation");
		 try {
			 String status = "FAILURE";
				if(exitCode==0) {
					status = "SUCCESS";
				}
			
			 	System.out.println("-----------------------------------");
			
				logMessage("!!!!LOGIN "+status+" IN SELENIUM !!!!!");
				System.out.println("-----------------------------------");
				Set<Cookie> cookies =  _driver.manage().getCookies();
				// The exit code passed in stays, unless the cookie file could not be written.
				if(!writeCookiesToJson(cookieFileLocation,cookies)) {
					exitCode=-1;
				}
			_driver.quit();

		 }catch(Exception ex) {
		    logMessage("Exception in compelteOperation "+ex);
			 exitCode=-1;
		 }
		 System.out.println("End completeOperation");
			// The JVM always exits here, even on success, so nothing after this call runs.
			System.exit(exitCode);
	 }
	 
	 
	 public boolean writeCookiesToJson (String fileLocation, Set<Cookie> cookies) {
		boolean success = false;
		 try {
				String json = new Gson().toJson(cookies);
				System.out.println("FINAL JSON HOLDS "+cookies.size()+" cookies");
				System.out.println("File will be written in "+fileLocation);
				
				// Opened with append false, so an existing cookie file is replaced, not extended.
				FileOutputStream cookieStream = new FileOutputStream(new File(fileLocation), false);
				// Uses the platform default charset, so the bytes written depend on the running
				// system.
				cookieStream.write(json.getBytes());
				cookieStream.close();
				success =true;
			} catch (FileNotFoundException e) {
				System.out.println("FileNotFoundException "+e);
				success=false;
			}catch(IOException e) {
				System.out.println("IOException "+e);
				success=false;
			}
		 return success;
	 }
	 
	public boolean loadCookiesFromFile(String fileLocation) {
		 boolean success = false;
		 try {
			 	System.out.println("Begin read json from "+fileLocation);
				Cookie[]  cookies;
				try(FileReader reader = new FileReader(fileLocation)) {
					cookies = new Gson().fromJson(reader, Cookie[].class);
				}
				
				// A file holding the JSON literal null makes cookies null and fails here, caught
				// below as a general exception.
				Set<Cookie> myCookies = new HashSet<Cookie>(Arrays.asList(cookies));
				
				if(myCookies!=null && myCookies.size()>0) {
					System.out.println("Found Cookies from File : "+myCookies.size());
					for(Cookie cookie : myCookies) {
						try {
							_driver.manage().addCookie(cookie);
							System.out.println("Added cookie "+cookie.getName());
						}catch(Exception ex) {
							System.out.println("Exception adding cookie "+ex);
						}
					}
					// True once any cookies were found, even if every addCookie call failed.
					success= true;
				}
				else {
					System.out.println("No Cookie found from file. returning empty");
					success =  false;
				}
			} catch (FileNotFoundException e) {
				System.out.println("getCookiesFromJson FileNotFoundException "+e);
				success= false;
			}catch(Exception e) {
				System.out.println("getCookiesFromJson Exception "+e);
				success = false;
			}
		 return success;
	 }
		 
	 
	 public Map<String,String> loadGetProperties(String fileName) {
		 Map<String,String> hMap = new HashMap<String,String>();
		 System.out.println("Begin load properties from "+fileName);
			 try {
				 FileInputStream fis = new FileInputStream(new File(fileName));
				 BufferedReader br= new BufferedReader(new InputStreamReader(fis));
				 String line = null;
				 while((line = br.readLine())!=null){
					 line = line.trim();
					 // only lines holding both a key and a value
					 if(line.split("=").length>1) {
						 // The whole text after the first '=' is the value, so "A=b=c" stores "b=c".
						 hMap.put(line.split("=")[0].trim(), line.split("=", 2)[1].trim());
					 }
				 }
				 br.close();
				 // Defaults apply only when the file was read but yielded no usable pairs; a
				 // missing file leaves the map empty.
				 if(hMap.isEmpty()) {
					 System.out.println("No Input from config file, using default values");
					hMap.put(Constants.CHROME_BINARY_LOCATION,"C:\\Program Files (x86)\\Google\\Chrome\\Application\\chrome.exe");
					hMap.put(Constants.CHROME_DRIVER_LOCATION,"C:\\Selenium\\chromedriver.exe");
					hMap.put(Constants.COOKIE_FILE_LOCATION, "cookie.txt");

				 }
			 }catch(FileNotFoundException e) {
				 System.out.println("FileNotFoundException while opening config.ini "+e);
			 }
			 catch(IOException e) {
				 System.out.println("IOException : "+e);
			 }
			 System.out.println("End load properties from "+fileName+" total props loaded "+hMap.size());
			 return hMap;
	 }
	 
	 public void logMessage(String msg) {
			System.out.println("===REQUEST==="+msg);
		 }
}
