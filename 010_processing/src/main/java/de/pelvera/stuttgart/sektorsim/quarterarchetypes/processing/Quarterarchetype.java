package de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing;

/**
 * Seven constants, QA_1 to QA_7, with no fields or methods.
 */
public enum Quarterarchetype {

    QA_1,
    QA_2,
    QA_3,
    QA_4,
    QA_5,
    QA_6,
    QA_7

}
