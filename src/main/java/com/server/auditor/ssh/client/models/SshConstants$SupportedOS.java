package com.server.auditor.ssh.client.models;
