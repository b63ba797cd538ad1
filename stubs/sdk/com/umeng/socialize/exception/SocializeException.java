/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
