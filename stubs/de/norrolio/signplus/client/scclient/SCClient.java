/*
 * Stand-in for the sign-check client, the connection to the separate signature-check program,
 * which is not available here. The admin client names the type only and never gets an instance.
 */
package de.norrolio.signplus.client.scclient;

/**
 * Sign-check client.
 */
public class SCClient {
}
