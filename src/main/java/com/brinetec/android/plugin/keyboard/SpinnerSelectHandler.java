package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Expiry spinners below API 11. Picking a year fills the month spinner (only the months still to
 * come for the current year, the first entry); it then listens to the month spinner too.
 */
final class SpinnerSelectHandler implements AdapterView.OnItemSelectedListener {
   private final CreditKeyboard keyboard;
   private final ArrayAdapter yearAdapter;
   private final Spinner monthChooser;

   SpinnerSelectHandler(CreditKeyboard keyboard, ArrayAdapter yearAdapter, Spinner monthChooser) {
       this.keyboard = keyboard;
       this.yearAdapter = yearAdapter;
       this.monthChooser = monthChooser;
   }

   /**
    * One handler serves both spinners and tells them apart by parent.
    */
   @Override
   public void onItemSelected(AdapterView parent, View view, int position, long id) {
       // entries read " 2025\u5e74" and " 3\u6708"; only the digits are kept
       if(parent == this.monthChooser) {
           String month = String.valueOf(parent.getItemAtPosition(position)).replaceAll("\\D", "");
           this.keyboard.selectedMonth = String.format("%02d", Integer.parseInt(month));
           // A year pick alone never sets validSelected; a month must be chosen.
           this.keyboard.validSelected = true;
           return;
       }
       this.keyboard.selectedYear = String.valueOf(this.yearAdapter.getItem(position)).replaceAll("\\D", "");
       // Position 0 is treated as the current year and gets only the months still to come. Later
       // years get monthsFull.
       List months = position == 0 ? this.keyboard.monthsFromCurrent : this.keyboard.monthsFull;
       ArrayAdapter monthAdapter = new ArrayAdapter(this.keyboard.activity, android.R.layout.simple_spinner_item, months);
       monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       // Swapping the adapter on a year change resets the month to the new list's first entry.
       this.monthChooser.setAdapter(monthAdapter);
       // Runs on every year pick, but it always sets this same handler.
       this.monthChooser.setOnItemSelectedListener(this);
   }

   @Override
   public void onNothingSelected(AdapterView parent) {
   }
}
