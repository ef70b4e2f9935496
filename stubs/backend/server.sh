#!/bin/bash
# Starts / stops the app's local stand-in backend: a throwaway PostgreSQL 15 cluster and the
# real parse-server (index.js) on http://localhost:1337/parse. Run as root.
#   server.sh start | stop | status
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PG_BIN=/usr/lib/postgresql/15/bin
PG_PORT="${PG_PORT:-5433}"
PG_DIR="${PG_DIR:-/tmp/parse-backend-pg}"
DATA_DIR="${DATA_DIR:-$DIR/data}"
PID_FILE="$DATA_DIR/server.pid"
LOG_FILE="$DATA_DIR/server.log"
HEALTH_URL=http://localhost:1337/parse/health
export DATA_DIR
export DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/parse"

as_postgres() {
    runuser -u postgres -- "$@"
}

start() {
    if [ -f "$PID_FILE" ] || [ -d "$PG_DIR" ]; then
        echo "backend already running (or left over); stopping it first"
        stop
    fi
    if [ ! -d "$DIR/node_modules" ]; then
        (cd "$DIR" && npm ci --no-audit --no-fund)
    fi
    mkdir -p "$DATA_DIR"

    mkdir -p "$PG_DIR"
    chown postgres:postgres "$PG_DIR"
    as_postgres "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres --auth=trust -E UTF8 >/dev/null
    as_postgres "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/postgres.log" -w \
        -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=$PG_DIR" start >/dev/null
    as_postgres "$PG_BIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres parse

    nohup node "$DIR/index.js" >"$LOG_FILE" 2>&1 &
    echo $! >"$PID_FILE"

    for _ in $(seq 1 60); do
        if curl -sf "$HEALTH_URL" | grep -q '"ok"'; then
            echo "backend up: http://localhost:1337/parse (log $LOG_FILE)"
            return 0
        fi
        if ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
            break
        fi
        sleep 1
    done
    echo "backend did not become healthy; last log lines:" >&2
    tail -n 30 "$LOG_FILE" >&2
    stop
    return 1
}

stop() {
    if [ -f "$PID_FILE" ]; then
        pid="$(cat "$PID_FILE")"
        if kill "$pid" 2>/dev/null; then
            for _ in $(seq 1 20); do
                kill -0 "$pid" 2>/dev/null || break
                sleep 0.5
            done
        fi
        rm -f "$PID_FILE"
    fi
    if [ -f "$PG_DIR/data/postmaster.pid" ]; then
        as_postgres "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -m fast -w stop >/dev/null || true
    fi
    rm -rf "$PG_DIR"
}

status() {
    if curl -sf "$HEALTH_URL" | grep -q '"ok"'; then
        echo "running"
    else
        echo "not running"
        return 1
    fi
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    status) status ;;
    *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
