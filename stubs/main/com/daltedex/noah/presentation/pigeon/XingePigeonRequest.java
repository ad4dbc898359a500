package com.daltedex.noah.presentation.pigeon;

/**
 * Stand-in for the pigeon library's request for the XG (Xinge) token.
 */
public class XingePigeonRequest extends PigeonRequest {

    public XingePigeonRequest(String op) {
        super("XINGE", op);
    }
}
