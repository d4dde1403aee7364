package com.symerex.client.connect.core.epg;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type definition for the list of live filters
 *
 */
class LiveFilterListType extends TypeToken<ArrayList<LiveFilter>>
{
}
