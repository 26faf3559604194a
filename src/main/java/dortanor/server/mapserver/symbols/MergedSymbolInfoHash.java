/*
 * Wraps a Hashtable of merged-symbol info; the symbol-based constructor copies the given symbol's
 * entries into a new table, so adding or removing entries in one table does not change the other,
 * while the values stay shared.
 */
package dortanor.server.mapserver.symbols;

import java.util.Hashtable;

public class MergedSymbolInfoHash {	

    Hashtable allSymbolsInfo;

    public MergedSymbolInfoHash() {
         allSymbolsInfo = new Hashtable();
    }

    public MergedSymbolInfoHash(SymbolNodeMerged symbol) {
         allSymbolsInfo = new Hashtable();
         this.allSymbolsInfo.putAll(symbol.getAllSymbolsInfo());
    }

    public Hashtable getAllSymbolsInfo() {
          return allSymbolsInfo;
    }

   
}
