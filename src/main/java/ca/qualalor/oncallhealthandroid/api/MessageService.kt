package ca.qualalor.oncallhealthandroid.api

class MessageService
