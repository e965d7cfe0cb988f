/*
 * Declares WechatFileProvider as an empty final subclass of b_2.
 */
package io.github.evritia.wechat_kit;

import a0.b_2;

public final class WechatFileProvider extends b_2 {}
