package com.tordarix.dua.img;

/**
 * Anchors the program's images, which lie beside it as resources.
 */
public interface IImgDUA {
}
