/*
 * Wraps a GuideAPI instance so it can be passed around as one holder.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.GuideAPI

class GuideApiHolder(val guideApi: GuideAPI)
