package com.symerex.client.rest.data;

/**
 * The small operators of the VID.
 */
public class OperatorList {

}
