/*
 * Configuration parameter whose setters update the local value and then write it to the native
 * layer under codProprieta.
 */
package it.gm.hotmap;

class JTHMP_SP_ConfigParameter {
    int idCategoria;
    String codProprieta, nomeCategoria, nomeProprieta;
    int tipoProprieta;
    int valoreIntero;
    String valoreStringa;

    /**
     * The checkbox state is stored and sent as 1 or 0.
     */
    public void setChecked(boolean bChecked) {
        valoreIntero = (bChecked ? 1 : 0);
        HMPJniInterface.SetConfigParameterI(codProprieta, valoreIntero);
    }
    public void setValStringa(String value) {
        valoreStringa = value;
        HMPJniInterface.SetConfigParameterS(codProprieta, valoreStringa);
    }
}
