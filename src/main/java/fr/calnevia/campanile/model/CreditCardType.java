/*
 * Serializable holder pairing a card type code with its description, both public and initially
 * null.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;

public class CreditCardType implements Serializable {
  public CreditCardType() {
  }

  public String code;
  public String description;

  private static final long serialVersionUID = 1L;
}
