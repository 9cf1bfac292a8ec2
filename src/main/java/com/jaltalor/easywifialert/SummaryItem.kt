/*
 * Carries no data; an AdapterItem that marks the summary header row.
 */
package com.jaltalor.easywifialert

class SummaryItem : AdapterItem {
}
