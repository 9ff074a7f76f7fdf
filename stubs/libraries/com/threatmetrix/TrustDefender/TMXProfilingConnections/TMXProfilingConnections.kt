/*
 * Stand-in for the ThreatMetrix SDK's default network connections (see TMX.kt): the stand-in
 * profiles on the device and sends nothing.
 */
package com.threatmetrix.TrustDefender.TMXProfilingConnections

import com.threatmetrix.TrustDefender.TMXProfilingConnectionsInterface

class TMXProfilingConnections : TMXProfilingConnectionsInterface
