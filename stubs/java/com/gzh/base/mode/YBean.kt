// Stand-in for the ad SDK's ad position (com.gzh.base.mode.YBean).
package com.gzh.base.mode

class YBean(val positionId: String)
