package com.symerex.client.rest.data;

import java.util.List;

/**
 * The small operators of the VID.
 */
public class OperatorList {
    public List<Operator> operator_list;
}
