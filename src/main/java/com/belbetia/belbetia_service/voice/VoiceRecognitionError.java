/*
 * Maps integer error codes from the speech recognizer to named constants, and any code not listed
 * here is returned as ERROR_UNKONWN.
 */
package com.belbetia.belbetia_service.voice;

public enum VoiceRecognitionError {
	ERROR_UNKONWN(-1),
	ERROR_NETWORK_TIMEOUT(1),
	ERROR_NETWORK(2),
	ERROR_AUDIO(3),
	ERROR_SERVER(4),
	ERROR_CLIENT(5),
	ERROR_SPEECH_TIMEOUT(6),
	ERROR_NO_MATCH(7),
	ERROR_RECOGNIZER_BUSY(8),
	ERROR_INSUFFICIENT_PERMISSIONS(9);
	
	private int type;
	
	private VoiceRecognitionError(int type) {
		this.type = type;
	}
	
	/**
	 * Linear scan over values(): 7 returns ERROR_NO_MATCH, while 0 or 42 match nothing and fall
	 * through.
	 */
	public static VoiceRecognitionError getByType(int type){
		VoiceRecognitionError errors[] = VoiceRecognitionError.values();
		for (int i = 0; i < errors.length; i++) {
			if(errors[i].type == type)
				return errors[i];
		}
		return ERROR_UNKONWN;
	}
	
	public int getErrorNumber(){
		return type;
	}
}
