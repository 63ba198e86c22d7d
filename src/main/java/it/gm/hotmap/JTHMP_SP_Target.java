/*
 * Target data: kind, distance, object name and message.
 */
package it.gm.hotmap;

class JTHMP_SP_Target {
    int tg_Tipo = 0;
    int tg_Distanza = 0;
    String tg_NomeOggetto;
    String tg_Msg;
}
