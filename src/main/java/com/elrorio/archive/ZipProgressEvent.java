/*
 * Carries one zip progress snapshot: bytes processed so far, the expected total, and a unit label.
 */
package com.elrorio.archive;

import java.util.EventObject;

public class ZipProgressEvent extends EventObject {
   
   private double processed = 0;
   
   private double total = 0;
   
   private ProgressUnit unit;
   
   public ZipProgressEvent(Object source, double processed, double total, ProgressUnit unit) {
       super(source);
       this.processed = processed;
       this.total = total;
       this.unit = unit;
   }
   
   public ProgressUnit getUnit() {
       return this.unit;
   }
   
   public double getProcessed() {
       return processed;
   } 
   
   public double getTotal() {
       return total;
   }
   
   public double getPercent() {
       // Returns -1 when the total is zero or negative, which avoids dividing by zero. For
       // example, 512 of 2048 gives 25.0.
       return (getTotal() > 0  ?   (getProcessed() / getTotal()) *  100 : -1);
   }

}
