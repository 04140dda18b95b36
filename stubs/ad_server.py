#!/usr/bin/env python3
"""A plain stand-in for the ad service (not the real one), for trying the library by hand.

Usage: python3 stubs/ad_server.py stubs/ads.json 8080
Listens on 127.0.0.1 only and reads the inventory file on each request, so an edit takes effect at once.
  POST /sdk-config/global_config  -> {"data": <the inventory's "config">}
  POST /tap_iem_ad/api_v4         -> {"data": {"ad_info_list": <the inventory's ads for ad_space[0].space_id>}}
  POST /tap_iem_ad/expo_status    -> {"data": {"expo_info_list": [{"track_id", "expo_status"}]}}, where
                                     expo_status is 1 for each asked track id that the inventory lists, else 0
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = self.path.split("?")[0]
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        print(path, json.dumps(body), flush=True)
        with open(sys.argv[1]) as f:
            inventory = json.load(f)
        if path == "/sdk-config/global_config":
            data = inventory["config"]
        elif path == "/tap_iem_ad/api_v4":
            data = {"ad_info_list": inventory["spaces"].get(str(body["ad_space"][0]["space_id"]), [])}
        elif path == "/tap_iem_ad/expo_status":
            listed = {ad["track_id"] for ads in inventory["spaces"].values() for ad in ads}
            data = {"expo_info_list": [{"track_id": t, "expo_status": 1 if t in listed else 0}
                                       for t in body["track_ids"]]}
        else:
            self.send_error(404)
            return
        reply = json.dumps({"data": data}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)

    def log_message(self, *args):
        pass


HTTPServer(("127.0.0.1", int(sys.argv[2])), Handler).serve_forever()
