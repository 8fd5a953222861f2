package de.pelvera.stuttgart.weldanor2.datastructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the validation results as a list of validation errors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CDValidation", propOrder = {
    "errors"
})
public class ValidationResult {
  private List<String> errors;

  public ValidationResult() {
    errors = new ArrayList<>(2);
  }


  // Returns the live list; adding a message here makes isInvalid() true.
  public List<String> getValErrors() {
    return errors;
  }

  /**
   * @return true if data is invalid
   */
  public Boolean isInvalid() {
    // The result is valid exactly while no error message has been added.
    return !errors.isEmpty();
  }
}
