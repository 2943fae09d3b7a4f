package com.mineza.core.db.dao
