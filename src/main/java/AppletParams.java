import java.applet.Applet;

// Helpers for reading applet parameters with defaults
class AppletParams
{
	// Get an applet parameter or return the default
	public static String getString(Applet applet, String paramName,
								   String defaultValue)
	{
		String paramString =  applet.getParameter(paramName);
		if (paramString == null) {
			return defaultValue;
		}
		else {
			return paramString;
		}
	}

	// Get an applet parameter or return the default
	public static int getInt(Applet applet, String paramName,
							 int defaultValue)
	{
		String paramString =  applet.getParameter(paramName);
		int paramInt = defaultValue;
		try {
			paramInt = Integer.parseInt(paramString, 10);
		}
		catch (NumberFormatException ex)
	 {
            return defaultValue;
		}

		return paramInt;
	}

	// Get an applet parameter or return the default
	public static long getLong(Applet applet, String paramName,
							   long defaultValue)
	{
		String paramString =  applet.getParameter(paramName);
		long paramLong = defaultValue;
		try {
			paramLong = Long.parseLong(paramString, 10);
		}
		catch (NumberFormatException ex) {
            return defaultValue;
		}

		return paramLong;
	}

	// Get an applet parameter or return the default
	public static double getDouble(Applet applet, String paramName,
								   double defaultValue)
	{
		String paramString =  applet.getParameter(paramName);
		double paramDouble = defaultValue;
		try {
			paramDouble = (Double.valueOf(paramString)).doubleValue();
		}
		catch (Exception ex) {
            return defaultValue;
		}

		return paramDouble;
	}

	// Get an applet parameter or return the default
	public static boolean getBoole(Applet applet, String paramName, 
								   boolean defaultValue)
	{
		String paramString =  applet.getParameter(paramName);
		int paramInt;
		try {
			paramInt = Integer.parseInt(paramString, 10);
		}
		catch (Exception ex) {
            if (defaultValue == true)
                paramInt = 1;
            else
                paramInt = 0;
		}
	 	
		if (paramInt == 0) {
			return false;
		}
		else {
			return true;
		}
	}
}
