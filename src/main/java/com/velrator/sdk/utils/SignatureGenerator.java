package com.velrator.sdk.utils;

import java.security.MessageDigest;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Hex;

public final class SignatureGenerator {

	@SneakyThrows
	public static String buildSignature(String appSecret, String appVersionName, String orderId, String serialNumber) {

		if (appSecret == null || orderId == null) {
			throw new IllegalArgumentException("Error: Secret code, app version or order number missing");
		}

		String oSerialNumber = serialNumber;
		if (oSerialNumber == null) {
			oSerialNumber = "1";
		}

		// The signature is "v04" followed by the MD5 hex of secret, optional app version, order id and serial number
		
		String orderString = appSecret + orderId + oSerialNumber;
		
		// include the app version when one is given
		if (appVersionName != null) {
			orderString = appSecret + appVersionName + orderId + oSerialNumber;
		}

		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] orderBytes = md.digest(orderString.getBytes("UTF-8"));
		String hexSignature = new String(Hex.encodeHex(orderBytes));
		return "v04" + hexSignature;
	}
}
