/*
 * Holds an expiry instant, in epoch milliseconds, set a fixed calendar offset from now. Once that
 * instant has passed, it is pushed out by the same offset.
 */
package app.hash;

import java.util.Calendar;

public final class CalendarTimer 
{
   public long expiresAt;
   public int field, amount;
   
   public CalendarTimer(int calendarField, int calendarAmount)
   {
      this.field = calendarField;
      this.amount = calendarAmount;
      Calendar cal = Calendar.getInstance();
      cal.add(field, amount);
      expiresAt = cal.getTime().getTime();
   }
      
   // Empty; only acquires this object's lock.
   public final synchronized void touchLock() { }
      
   public final void renewIfExpired( int postRenewDelay, String errorMsg )
   {
      synchronized(this) 
      {
         // Renewal counts from the current time, not from the old expiry. Both the check and the
         // update run under this object's lock.
         if(Calendar.getInstance().getTime().getTime() > expiresAt)
         {
            Calendar cal = Calendar.getInstance();
            cal.add(field, amount);
            expiresAt = cal.getTime().getTime();
         }
         this.touchLock();
      }
   }

}
