package com.symerex.client.connect.core.epg

/** The program grid's horizontal scroll state at one moment: [userScrolling] while a finger drags it. */
class EpgScrollState(@JvmField val userScrolling: Boolean)
