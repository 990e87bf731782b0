package br.org.fentelio.viewer;

/**
 * Plain holder for the corners of the background (fundo) box used by the magnitude plugins. It
 * holds the same corners as the object box.
 */
public class FundoInfo extends ObjectInfo {
}
