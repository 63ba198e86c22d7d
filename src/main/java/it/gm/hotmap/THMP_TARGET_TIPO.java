/*
 * Enumerates three target states.
 */
package it.gm.hotmap;

enum THMP_TARGET_TIPO {
    targetLontano,
    targetVicino,
    targetRaggiunto
}
