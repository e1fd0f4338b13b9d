/*
 * Stand-in for Matisse's Glide engine (com.zhihu.matisse.engine.impl.GlideEngine, renamed into
 * com.velvibex.cs.tools.matisse.engine.impl), which no package registry serves. Only the no-argument
 * constructor is called.
 */
package com.velvibex.cs.tools.matisse.engine.impl;

import com.velvibex.cs.tools.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
