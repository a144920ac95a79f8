/*
 * Declares an empty abstract type with no members or behaviour.
 */
package com.garnorex.aichat.util;

public abstract  class AiChatUtilBase {

}
