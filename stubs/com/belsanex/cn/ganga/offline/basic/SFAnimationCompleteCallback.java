// Stand-in for the billing SDK core's logo animation callback (not rebuilt); the adapters call none
// of its members.
package com.belsanex.cn.ganga.offline.basic;

public interface SFAnimationCompleteCallback {
}
