/*
 * Stand-in for Matisse's image-loading engine interface (com.zhihu.matisse.engine.ImageEngine, renamed
 * into com.velvibex.cs.tools.matisse.engine), which no package registry serves. The system picker that
 * replaces Matisse's screens draws its own thumbnails, so no loading member is called; the type is kept
 * for SelectionCreator.imageEngine.
 */
package com.velvibex.cs.tools.matisse.engine;

public interface ImageEngine {
}
