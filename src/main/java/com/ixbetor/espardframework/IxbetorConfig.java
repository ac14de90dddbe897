/*
 * Mutable static base addresses for the REST API and the socket server.
 */
package com.ixbetor.espardframework;

public class IxbetorConfig
{
	public static String APIURL = "https://app.service.example/api/v1/", SOCKETURL = "https://app.service.example:3000";
}
