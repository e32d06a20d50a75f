/*
 * Empty base class; AppraiseSubmitSuccessEvent extends it to mark an event.
 */
package com.obmerex.collect.yilianWebView.event;

public class BaseEvent {}
