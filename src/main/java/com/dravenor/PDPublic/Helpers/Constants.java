package com.dravenor.PDPublic.Helpers;

public class Constants {

    // Its name (toString) is the HTTP method
    public enum REQUEST_METHOD { GET, POST }

    public enum ALERT_TYPES { INFO, SUCCESS, FAILURE }
}
