package com.brivofen;

/**
 * Starts the login: opens Chrome, signs in on the page at LOGIN_URL and writes the cookies.
 */
public class SeleniumLogin extends DriverUtils {

	public static void main(String[] args) {
		SeleniumLogin login = new SeleniumLogin();
		login.getDriver(args);
		int exitCode = 0;
		try {
			login.initiateLogin(new SeleniumUtils(login._driver));
		}catch(Exception ex) {
			login.logMessage("Exception in initiateLogin "+ex);
			exitCode = -1;
		}
		login.completeOperation(exitCode);
	}

	@Override
	public void initiateLogin(SeleniumUtils utils) throws Exception {
		utils.openUrl(propertyMap.get(Constants.LOGIN_URL));
		utils.typeByName("username", username);
		utils.typeByName("password", password);
		utils.submitByName("password");
	}
}
