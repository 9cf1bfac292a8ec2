/*
 * Marker interface with no members, shared by types shown in adapters.
 */
package com.jaltalor.easywifialert

interface AdapterItem
