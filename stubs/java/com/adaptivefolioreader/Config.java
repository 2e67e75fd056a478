// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader;

/**
 * The engine's visual configuration. The stand-in draws nothing, so it carries no setting; the
 * engine only keeps the one it is given.
 */
public class Config {
}
