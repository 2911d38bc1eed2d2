package com.brivofen;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * The page steps a login needs, run on the driver that DriverUtils.getDriver opened.
 */
public class SeleniumUtils {
	public WebDriver _driver;

	public SeleniumUtils(WebDriver driver) {
		_driver = driver;
	}

	public void openUrl(String url) {
		System.out.println("Opening "+url);
		_driver.get(url);
	}

	public void typeByName(String fieldName, String text) {
		_driver.findElement(By.name(fieldName)).sendKeys(text);
	}

	/**
	 * Submits the form that holds the field with the given name.
	 */
	public void submitByName(String fieldName) {
		_driver.findElement(By.name(fieldName)).submit();
	}
}
