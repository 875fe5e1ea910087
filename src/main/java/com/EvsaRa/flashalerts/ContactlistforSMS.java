package com.EvsaRa.flashalerts;

/**
 * The contacts list of ContactListforCall for SMS senders: its keys are "sms_" plus the number's
 * last 10 digits, which SMSReceiver looks up.
 */
public class ContactlistforSMS extends ContactListforCall {
	public ContactlistforSMS() {
		prefix = "sms_";
	}
}
